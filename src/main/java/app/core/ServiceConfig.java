package app.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * The service settings from assets/MRGService.xml: the root element's attributes are the service
 * options, and each child element holds the options of the SDK it is named after.
 */
public class ServiceConfig {
    public final Bundle options = new Bundle();
    public final Bundle sdkBundle = new Bundle();

    public boolean load(Context context) {
        try (InputStream in = context.getAssets().open("MRGService.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                Bundle target = options;
                if (parser.getDepth() > 1) {
                    target = new Bundle();
                    sdkBundle.putBundle(parser.getName(), target);
                }
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    target.putString(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            }
            return true;
        } catch (Exception e) {
            MrgLog.logErrorWithCause("MRGService.xml read failed", e);
            return false;
        }
    }

    public Bundle getOptions() {
        return options;
    }
}
