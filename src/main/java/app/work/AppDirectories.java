/*
 * Exposes the app's no-backup files directory through a shared instance, passing both the context
 * argument and the returned directory through Checks before returning it.
 */
package app.work;

import android.content.Context;

import java.io.File;

import reflection.Checks;

public final class AppDirectories {
  public static final AppDirectories instance = new AppDirectories();

  public final File getNoBackupDir(Context context) {
    Checks.checkParameter("context", context);
    File noBackupFilesDir = context.getNoBackupFilesDir();
    Checks.checkValue("context.noBackupFilesDir", noBackupFilesDir);
    return noBackupFilesDir;
  }
}
