/*
 * Wraps an input connection so that committed rich content is offered to a handler first, and
 * reaches the wrapped connection only when the handler returns false.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import holder.TaggedValue;

public final class ContentCommitConnection extends InputConnectionWrapper {
  public ContentCommitConnection(InputConnection inputConnection, ActivityResultHandler listener) {
    super(inputConnection, false);
    this.listener = listener;
  }

  @Override
  public final boolean commitContent(InputContentInfo inputContentInfo,
                                    int flags,
                                    Bundle bundle) {
    TaggedValue context = null;
    // Below API 25, or when the content info is null, the handler receives a null context instead
    // of a TaggedValue holding an InputContentWrapper under tag 1.
    if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
      context =
          new TaggedValue(1, new InputContentWrapper(inputContentInfo));
    }
    // A true result ends the commit without calling the wrapped connection.
    if (listener.onCommitContent(context, flags, bundle)) {
      return true;
    }
    return super.commitContent(inputContentInfo, flags, bundle);
  }

  public final ActivityResultHandler listener;
}
