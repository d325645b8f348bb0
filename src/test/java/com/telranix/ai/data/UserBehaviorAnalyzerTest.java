/*
 * Checks the suggestion text UserBehaviorAnalyzer builds from a usage profile. The text is a
 * header, then the block for the dominant category, then a media block only when the camera total
 * is strictly greater than the social total. Expected text is assembled from the same string
 * resources, so the test follows the layout rather than the wording.
 */
package com.telranix.ai.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telranix.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserBehaviorAnalyzerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The profile carries only camera and social totals and an empty list, which are the inputs
     * these cases depend on.
     */
    private String suggestions(String dominant, long camera, long social) {
        Map<String, Long> totals = new HashMap<>();
        totals.put("camera", camera);
        totals.put("social", social);
        return new UserBehaviorAnalyzer(ctx).generateBehaviorBasedSuggestions(ctx,
                new UserBehaviorAnalyzer.UserBehaviorProfile(dominant, Collections.emptyList(), totals));
    }

    /**
     * Mirrors the output format: the title, then each line, each followed by a newline.
     */
    private String block(int title, int... lines) {
        StringBuilder sb = new StringBuilder(ctx.getString(title)).append('\n');
        for (int l : lines) sb.append(ctx.getString(l)).append('\n');
        return sb.toString();
    }

    @Test
    public void categoryBlockThenPhotoBlockOnlyWhenCameraBeatsSocial() {
        String header = ctx.getString(R.string.behavior_header) + "\n\n";
        String social = block(R.string.behavior_social_title, R.string.behavior_social_1, R.string.behavior_social_2,
                R.string.behavior_social_3, R.string.behavior_social_4, R.string.behavior_social_5);
        // Equal camera and social totals (10 and 10) add no media block.
        assertEquals(header + social, suggestions("social", 10, 10));

        String general = block(R.string.behavior_general_title, R.string.behavior_general_1,
                R.string.behavior_general_2, R.string.behavior_general_3, R.string.behavior_general_4,
                R.string.behavior_general_5);
        String media = block(R.string.behavior_media_title, R.string.behavior_media_1, R.string.behavior_media_2,
                R.string.behavior_media_3);
        // "browser" falls to the general block. Camera 11 beating social 10 appends the media
        // block after a blank line.
        assertEquals(header + general + "\n" + media, suggestions("browser", 11, 10));
    }
}
