/*
 * Writes a rollout variant into the encoder context it receives as two named fields, rolloutId
 * then variantId; the shared INSTANCE and both field keys are reused, and encode keeps no state.
 */
package app.support;

import java.io.IOException;

public final class RolloutEncoder implements encoding.ValueEncoder {
    public static final RolloutEncoder INSTANCE = new RolloutEncoder();
    public static final encoding.FieldKey ROLLOUT_ID_DESCRIPTOR = encoding.FieldKey.of("rolloutId");
    public static final encoding.FieldKey VARIANT_ID_DESCRIPTOR = encoding.FieldKey.of("variantId");

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        RolloutVariantInfo variant = (RolloutVariantInfo) obj;
        encoding.EncoderContext encoderContext = (encoding.EncoderContext) context;
        // The cast assumes each RolloutVariantInfo passed here is a RolloutVariantData; any other
        // implementation fails with ClassCastException.
        RolloutVariantData data = (RolloutVariantData) variant;
        String rolloutId = data.rolloutId;
        encoderContext.add(ROLLOUT_ID_DESCRIPTOR, rolloutId);
        encoderContext.add(VARIANT_ID_DESCRIPTOR, data.variantId);
    }
}
