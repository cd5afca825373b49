// Parses URL and keeps its parts.
public class UrlParser {
    private String host;
    private String path;
    private String subdomain;
    private String url;
    private boolean secure;
    private boolean parsed;

    /**
     * Only stores the string; parse runs on the first getter call and the parsed flag keeps later
     * calls from repeating it.
     */
    public UrlParser(String string) {
        url = string;
        this.parsed = false;
    }

    private static String stripPrefix(String string, String prefix) {
        if (string.startsWith(prefix)) {
            string = string.substring(prefix.length());
        }
        return string;
    }

    private static String stripScheme(String string) {
        return stripPrefix(stripPrefix(string, "http://") , "https://");
    }

    private void parse() {
        if (this.parsed) {
            return;
        }
        String str = url;

        secure = str.startsWith("https://");

        str = stripScheme(str);

        // Only the three letters are stripped, so the following dot becomes the first dot in the
        // string.
        str = stripPrefix(str, "www");

        int i = str.indexOf(".");
        int slash = str.indexOf("/");
        // Only a dot before the first slash belongs to the host.
        if (slash != -1 && slash < i) {
            i = -1;
        }
        // Subdomain is null when there is no dot, the dot is at index 0, or the first slash comes
        // before it. E.g. "shop.example.com/a/b.html" gives "shop" and leaves
        // ".example.com/a/b.html", so the host keeps that leading dot.
        this.subdomain = i <= 0 ? null : str.substring(0, i);
        if (i > 0) {
            str = str.substring(i);
        }

        i = str.indexOf("/");
        
        this.host = i == -1 ? str : str.substring(0,i);

        if (i > 0) {
            str = str.substring(i);
        }
        
        // With no slash the whole rest is the host and the path is "/".
        if (i == -1) {
            this.path = "/";
        } else {
            // A search result of 0 or less gives "/"; otherwise the path runs through the returned
            // index, e.g. "/a/b.html" gives "/a/" when the index is that of the last slash.
            i = StringUtil.lastIndexOf(str, '/', 0, str.length() - 1);
            if (i <= 0) {
                this.path = "/";
            } else {
                this.path = str.substring(0, i + 1);
            }
        }
        
        

        this.parsed = true;
    }

    public boolean isSecure() {
        parse();
        return this.secure;
    }

    public String getHost() {
        parse();
        return this.host;
    }

    public String getSubdomain() {
        parse();
        return this.subdomain;
    }

    public String getPath() {
        parse();
        return this.path;
    }
}
