/*
 * Stands where the code turns a stored description into text, and returns its input as it is: it
 * decodes nothing. The sample dictionary stores its descriptions in plain form.
 */
package text.html.markup.core;

import android.app.Activity;

public class DescriptionProcessor {

    public DescriptionProcessor(Activity activity) {
    }

    public String process(String title, String data) {
        return data;
    }
}
