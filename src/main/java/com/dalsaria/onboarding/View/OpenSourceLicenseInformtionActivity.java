/*
 * Shows a scrollable screen that lists third-party libraries and their licenses, rendered from an
 * HTML string held in a field. onCreate binds the title, back icon and text view, sets the title,
 * and parses the HTML with the Html.fromHtml overload that suits the running API level. Both the
 * back icon and the system back key open the home screen and finish this activity, rather than
 * just popping it.
 */
package com.dalsaria.onboarding.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.onboarding.R;

public class OpenSourceLicenseInformtionActivity extends Activity {

    /**
     * Views from activity_opensource_license: title holds the heading, tv holds the license text,
     * and back is the clickable icon.
     */
    private TextView title, tv;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opensource_license);
        title = (TextView)findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        tv = (TextView) findViewById(R.id.osinfo);
        // With this movement method the TextView scrolls its own text, so the layout needs no
        // ScrollView around it.
        tv.setMovementMethod(new ScrollingMovementMethod());
        title.setText("Third Party Open Source Libraries");

        // The overload with flags exists from API 24 (N); FROM_HTML_MODE_LEGACY matches how the
        // one-argument form parses on older releases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv.setText(Html.fromHtml(content));
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing the icon through onBackPressed gives both exits the same navigation.
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the default back behaviour is replaced: a new
        // home screen starts with no intent flags, and this screen then finishes.
        Intent intent = new Intent(OpenSourceLicenseInformtionActivity.this, HomeScreenActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * As a field initializer, this runs during construction, before onCreate, so content is
     * already set when it is parsed. Each library gets a bold name with its project link, then a
     * license line, and a paragraph holding a non-breaking space separates the entries. The last
     * entry uses div elements in place of paragraphs. Html.fromHtml handles both tags.
     */
    private String content = "<p>The application uses the following open source libraries:</p>\n" +
            "<p><strong>Retrofit</strong> - <a class=\"external-link\" href=\"http://square.github.io/retrofit/\" rel=\"nofollow\">http://square.github.io/retrofit/</a></p>\n" +
            "<p>Copyright and License - Apache 2.0 - <a class=\"external-link\" href=\"https://github.com/square/retrofit/blob/master/LICENSE.txt\" rel=\"nofollow\">https://github.com/square/retrofit/blob/master/LICENSE.txt</a></p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>Volley</strong> - <a class=\"external-link\" href=\"https://github.com/google/volley\" rel=\"nofollow\">https://github.com/google/volley</a></p>\n" +
            "<p>Copyright and License - Apache 2.0 - <a class=\"external-link\" href=\"https://github.com/google/volley/blob/master/LICENSE\" rel=\"nofollow\">https://github.com/google/volley/blob/master/LICENSE</a></p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>SDP</strong> - <a class=\"external-link\" href=\"https://github.com/intuit/sdp\" rel=\"nofollow\">https://github.com/intuit/sdp</a></p>\n" +
            "<p>Copyright and License - MIT - <a class=\"external-link\" href=\"https://github.com/intuit/sdp/blob/master/LICENSE\" rel=\"nofollow\">https://github.com/intuit/sdp/blob/master/LICENSE</a></p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>TinyDNS</strong> - <a class=\"external-link\" href=\"https://github.com/youviewtv/tinydnssd\" rel=\"nofollow\">https://github.com/youviewtv/tinydnssd</a></p>\n" +
            "<p>Copyright and License - MIT - <a class=\"external-link\" href=\"https://github.com/youviewtv/tinydnssd/blob/master/LICENSE\" rel=\"nofollow\">https://github.com/youviewtv/tinydnssd/blob/master/LICENSE</a></p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>OkHttp</strong> - <a class=\"external-link\" href=\"http://square.github.io/okhttp/\" rel=\"nofollow\">http://square.github.io/okhttp/</a></p>\n" +
            "<p>Copyright and License - Apache 2.0 - <a class=\"external-link\" href=\"https://github.com/square/okhttp/blob/master/LICENSE.txt\" rel=\"nofollow\">https://github.com/square/okhttp/blob/master/LICENSE.txt</a></p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>SQLCipher</strong> - <a class=\"external-link\" href=\"https://www.zetetic.net/sqlcipher/sqlcipher-for-android/\" rel=\"nofollow\">https://www.zetetic.net/sqlcipher/sqlcipher-for-android/</a></p>\n" +
            "<p>Copyright and License - BSD 3 - <a class=\"external-link\" href=\"https://github.com/sqlcipher/android-database-sqlcipher/blob/master/SQLCIPHER_LICENSE\" rel=\"nofollow\">https://github.com/sqlcipher/android-database-sqlcipher/blob/master/SQLCIPHER_LICENSE</a></p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p><strong>Hawk</strong> - <a class=\"external-link\" href=\"https://github.com/orhanobut/hawk\" rel=\"nofollow\">https://github.com/orhanobut/hawk</a></p>\n" +
            "<p>Copyright and License - Apache 2.0 - <a class=\"external-link\" href=\"https://github.com/orhanobut/hawk/blob/master/LICENSE\" rel=\"nofollow\">https://github.com/orhanobut/hawk/blob/master/LICENSE</a></p>\n" +
            "<p>&nbsp;</p>\n" +
            "<div><strong>TastyToast</strong> - <a class=\"external-link\" href=\"https://github.com/yadav-rahul/TastyToast\" rel=\"nofollow\">https://github.com/yadav-rahul/TastyToast</a></div>\n" +
            "<div>Copyright and License - Apache 2.0 - <a class=\"external-link\" href=\"https://github.com/yadav-rahul/TastyToast/blob/lib/README.md\" rel=\"nofollow\">https://github.com/yadav-rahul/TastyToast/blob/lib/README.md</a></div>";


}
