/*
 * Stands where the code turns a stored description into text, and returns its input as it is: it
 * decodes nothing. The sample dictionary stores its descriptions in plain form.
 */
package h.b.a.a;

import android.content.Context;

public class a {

    public a(Context context) {
    }

    public String a(String title, String data) {
        return data;
    }
}
