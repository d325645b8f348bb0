/*
 * Adapts the platform InputContentInfo to InputContentSource by forwarding each call to the held
 * info object.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentWrapper implements InputContentSource {
  /**
   * The argument must be an InputContentInfo; any other type fails the cast with
   * ClassCastException.
   */
  public InputContentWrapper(Object inputContentInfo) {
    info = (InputContentInfo) inputContentInfo;
  }

  @Override
  public final Uri getContentUri() {
    return info.getContentUri();
  }

  @Override
  public final ClipDescription getDescription() {
    return info.getDescription();
  }

  @Override
  public final Uri getLinkUri() {
    return info.getLinkUri();
  }

  @Override
  public final void requestPermission() {
    info.requestPermission();
  }

  @Override
  public final Object getInfo() {
    return info;
  }

  /**
   * Builds a new InputContentInfo from its parts instead of wrapping an existing one.
   */
  public InputContentWrapper(Uri contentUri,
                             ClipDescription description,
                             Uri linkUri) {
    info = new InputContentInfo(contentUri, description, linkUri);
  }

  public final InputContentInfo info;
}
