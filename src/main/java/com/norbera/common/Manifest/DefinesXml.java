package com.norbera.common.Manifest;

import java.io.InputStream;
import java.util.Arrays;

/**
 * The event settings: <Defines><Values><Value name="KEY" value="..."/>...</Values></Defines>.
 * A Value without a value attribute takes its text (e.g. CDATA html templates).
 */
public class DefinesXml extends NorbeRaXml {

    private DefinesValues values = new DefinesValues();
    private Defines defines = null;

    public DefinesXml(String url, String name) {
        super(url, name, "Defines", Arrays.asList("Value"), false);
    }

    @Override
    public synchronized boolean parseXmlFile(InputStream in, boolean bFileValidated) {
        boolean result = super.parseXmlFile(in, bFileValidated);

        DefinesValues parsed = new DefinesValues();
        if (doc != null) {
            for (int i = 0, n = getNumSubItems(0); i < n; i++) {
                NorbeRaElement value = GetElement(0, i);
                String name = value.GetAttribute("name");
                if (name.length() == 0)
                    continue;
                parsed.add(name, value.elem.hasAttribute("value") ? value.GetAttribute("value") : value.GetText());
            }
        }
        values = parsed;
        defines = null;
        return result;
    }

    public DefinesValues getValues() {
        return values;
    }

    // The value of a define, "" when the event does not set it
    public String getDefine(String key) {
        return values.get(key);
    }

    public synchronized Defines getDefines() {
        if (defines == null)
            defines = new Defines(this);
        return defines;
    }
}
