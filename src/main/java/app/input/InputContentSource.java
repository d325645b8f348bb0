/*
 * Describes rich content committed through an input connection: its content and link URIs, its
 * description and its permission request.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentSource {
  Object getInfo();

  Uri getContentUri();

  void requestPermission();

  Uri getLinkUri();

  ClipDescription getDescription();
}
