package com.android.objects;

/** The server's status answer, parsed by Gson (field names match the JSON keys). */
public class ResponceData {
    public int statuscode;
    public MetaValues meta_values;

    public static class MetaValues {
        public int update_app;
        public int current_version_code;
        public String update_url;
    }
}
