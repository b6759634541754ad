/*
 * Stand-in for OnFileSelectedListener of the file lister library (yogesh.firzen:filelister), which
 * no registry here serves: told the file or folder that the user picked.
 */
package yogesh.firzen.filelister;

import java.io.File;

public interface OnFileSelectedListener {
    void onFileSelected(File file, String path);
}
