/*
 * Exchanges XML documents with one HTTP endpoint: each public call builds a request document with
 * DOM, posts it and reads a response document back. A static proxy, chosen when the class loads
 * from the application preferences or the system settings, routes every request that is not given
 * its own proxy. Each request method builds a "request" element carrying an action and the
 * language id, gets a connection from openConnection, serializes the document into it, closes the
 * output and then parses the reply. The log, ping and feedback calls return a Result built from
 * the reply's resultCode and resultDescription. The update lookup returns version, file name and
 * history, and three getters each pick one of these. The feedback and update calls first send a
 * log record through doServerLog.
 */
package com.dalvara.base.util.net;

import com.dalvara.base.Starter;
import com.dalvara.base.constants.PrefConstants;
import com.dalvara.base.core.AbstractApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

/**
 * All members are static, so the proxy field is shared by every caller in the JVM.
 */
public class NetworkHandler {

    /**
     * Proxy used by the overloads that take no proxy argument; setProxy replaces it and the static
     * block below sets it once.
     */
    private static Proxy         generalProxy = Proxy.NO_PROXY;

    static {
        // Runs on first use of the class, so Starter.getApplication() must already return an
        // application with preferences by then.
        setProxy(NetworkHandler.getPreferredProxy());
    }

    /**
     * An HTTP proxy set in the application preferences overrides the system one. With useHTTPProxy
     * on but no host or port stored, the address falls back to an empty host and port 0; so does
     * a stored port above 65535.
     */
    public static Proxy getPreferredProxy() {
        // The system proxy is the starting value and survives only when the preference flag is
        // off.
        Proxy preferredProxy = NetworkHandler.getSystemProxy();

        Preferences preferences = Starter.getApplication().getPreferences();

        if (preferences.getBoolean(PrefConstants.USE_HTTP_PROXY, PrefConstants.USE_HTTP_PROXY_DEFAULT) == true) {
            int port = preferences.getInt(PrefConstants.HTTP_PROXY_PORT, 0);
            // An out-of-range port is replaced by 0 before the address is built, because
            // InetSocketAddress rejects ports above 65535.
            preferredProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(preferences.get(PrefConstants.HTTP_PROXY_HOST, ""), port > 65535 ? 0 : port));
        }

        return preferredProxy;
    }

    /**
     * Asks the default ProxySelector which proxies apply to an http URI and returns the first one
     * of type HTTP. DIRECT and SOCKS entries are skipped, and NO_PROXY is returned when none is
     * HTTP.
     */
    public static Proxy getSystemProxy() {
        try {
            // The URI is a fixed literal, so the URISyntaxException catch below exists only
            // because the constructor declares it.
            for (Iterator<Proxy> iterator = ProxySelector.getDefault().select(new URI("http://server.example")).iterator(); iterator.hasNext();) {
                Proxy proxy = iterator.next();
                if (proxy.type() == Proxy.Type.HTTP) {
                    return proxy;
                }
            }
        } catch (URISyntaxException e) {}

        return Proxy.NO_PROXY;
    }

    /**
     * Only requests that read the shared field afterwards see the change; a connection already
     * opened keeps its proxy.
     */
    public static void setProxy(Proxy proxy) {
        NetworkHandler.generalProxy = proxy;
    }

    public static Proxy getCurrentProxy() {
        return NetworkHandler.generalProxy;
    }

    /**
     * Each of these three getters runs the full update lookup, so calling all three sends three
     * lookups and three log records.
     */
    public static String getLatestApplicationDownloadName(boolean pushOnServer) throws MalformedURLException, IOException {
        String result[] = NetworkHandler.getApplicationDownloadInformation(pushOnServer);
        if (result != null) {
            return result[1];
        } else {
            return null;
        }
    }

    public static String getLatestApplicationVersionHistory(boolean pushOnServer) throws MalformedURLException, IOException {
        String result[] = NetworkHandler.getApplicationDownloadInformation(pushOnServer);
        if (result != null) {
            return result[2];
        } else {
            return null;
        }
    }

    /**
     * The version text in result[0] already parsed as a double inside the lookup, so
     * Double.valueOf here yields the same number that won the comparison there.
     */
    public static Double getLatestApplicationVersion(boolean pushOnServer) throws MalformedURLException, IOException {
        String result[] = NetworkHandler.getApplicationDownloadInformation(pushOnServer);
        if (result != null) {
            return Double.valueOf(result[0]);
        } else {
            return null;
        }
    }

    /**
     * Returns the key stored under "logKey" in the global preferences, or creates one from an MD5
     * of the current time in milliseconds. It returns null, and stores nothing, only when MD5 is
     * unavailable.
     */
    public static String getAnonymousKey() {
        String anonKey = null;
        try {
            // The finally block runs even on this early path, so a key that is found is written
            // back unchanged.
            anonKey = Starter.getApplication().getGlobalPreferences().get("logKey", null);

            if (anonKey == null) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    messageDigest.reset();
                    messageDigest.update(String.valueOf(System.currentTimeMillis()).getBytes());

                    byte[] hash = messageDigest.digest();

                    StringBuilder hexString = new StringBuilder();
                    for (int i = 0; i < hash.length; i++) {
                        // The hex string is padded to two characters per byte. For example, byte
                        // 0x0A gives "a", so a "0" goes first to make "0a". Negative bytes such as
                        // -1 become 0xFF after masking and always give two digits ("ff"), so they
                        // need no padding. Sixteen MD5 bytes therefore always give 32 characters.
                        if (hash[i] <= 0xF && hash[i] >= 0) {
                            hexString.append("0");
                        }
                        hexString.append(Integer.toHexString(0xFF & hash[i]));
                    }

                    anonKey = hexString.toString();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }

            return anonKey;
        } finally {
            // Persisting here rather than after creation means a new key is saved even though the
            // method returns from inside the try.
            if (anonKey != null) {
                Starter.getApplication().getGlobalPreferences().put("logKey", anonKey);
            }
        }
    }

    public static Result doServerLog(String message, boolean pushOnServer) throws MalformedURLException, IOException {
        return doServerLog(message, pushOnServer, generalProxy);
    }

    /**
     * Sends one log record and returns the server's Result. It returns Result(-1, ...) when the
     * reply has no response element with a resultCode, or when a caught parser or DOM-registry
     * error was printed. Network failures surface as IOException.
     */
    public static Result doServerLog(String message, boolean pushOnServer, Proxy proxy) throws MalformedURLException, IOException {
        StringBuilder completeMessage = new StringBuilder();
        // The log text is seven fields joined by ";": application name, version, startup count,
        // language label, platform, os.version and the message. For example,
        // "App;2.1;14;English;WINDOWS;10.0;Looking for updates...". Semicolons inside the message
        // are not escaped, so they read as extra separators.
        completeMessage.append(Starter.getApplication().getApplicationName()).append(";");
        completeMessage.append(Starter.getApplication().getApplicationVersion()).append(";");
        completeMessage.append(Starter.getApplication().getPreferences().getInt(PrefConstants.APPLICATION_STARTUP_COUNT, 0)).append(";");
        completeMessage.append(Starter.getApplication().getLabel("Language")).append(";");
        completeMessage.append(Starter.getApplication().getPlatform()).append(";");
        completeMessage.append(System.getProperty("os.version", "Unknown")).append(";");
        completeMessage.append(message);

        Document doc = new DocumentImpl();

        Element rootElement = doc.createElement("request");
        rootElement.setAttribute("action", "insert");
        rootElement.setAttribute("language_id", Starter.getApplication().getID("language_id"));
        {
            Element subElement = doc.createElement("clientLogRecord");
            subElement.setAttribute("type", "record");
            {
                Element logElement = doc.createElement("logtext");
                logElement.setAttribute("type", "string");
                {
                    logElement.appendChild(doc.createTextNode(completeMessage.toString()));
                }
                subElement.appendChild(logElement);
            }
            {
                Element clientIDElement = doc.createElement("client_id");
                clientIDElement.setAttribute("type", "string");
                {
                    // With pushOnServer false the record carries "-" instead of the anonymous key,
                    // and getAnonymousKey is not called, so no key is created or stored on that
                    // path.
                    if (pushOnServer == true) {
                        clientIDElement.appendChild(doc.createTextNode(getAnonymousKey()));
                    } else {
                        clientIDElement.appendChild(doc.createTextNode("-"));
                    }
                }
                subElement.appendChild(clientIDElement);
            }
            rootElement.appendChild(subElement);
        }
        doc.appendChild(rootElement);

        // The document must be complete before this point, because it is serialized straight into
        // the connection's stream.
        URLConnection urlConnection = openConnection(proxy);
        // Getting the output stream is what opens the connection, so an unreachable host or proxy
        // throws IOException here, before the try block, and nothing needs closing.
        OutputStream outputStream = urlConnection.getOutputStream();
        InputStream inputStream = null;
        try {
            // Looks up a DOM Level 3 Load and Save implementation at run time. Registry failures
            // reach the ClassNotFound, Instantiation, IllegalAccess and ClassCast catches below.
            DOMImplementationLS implementationLS = (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation("XML 3.0").getFeature("LS", "3.0");

            LSSerializer lsSerializer = implementationLS.createLSSerializer();
            LSOutput lsOutput = implementationLS.createLSOutput();
            lsOutput.setByteStream(outputStream);
            lsSerializer.write(doc, lsOutput);

            // The output must be closed before getInputStream so the whole request body is sent
            // first. The close in finally repeats it on every path.
            outputStream.close();

            inputStream = urlConnection.getInputStream();
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // External general and parameter entities are switched off and entity references are
            // not expanded, so the reply cannot make the parser fetch outside resources.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setExpandEntityReferences(false);
            Document returnDoc = builderFactory.newDocumentBuilder().parse(inputStream);

            returnDoc.getDocumentElement().normalize();

            // Only the first response element that has a resultCode attribute counts; later ones
            // are ignored. A non-numeric code throws NumberFormatException, which no catch here
            // handles, so it reaches the caller.
            NodeList responseNodeList = returnDoc.getElementsByTagName("response");
            for (int s = 0; s < responseNodeList.getLength(); s++) {
                NamedNodeMap namedNodeMap = responseNodeList.item(s).getAttributes();

                if (namedNodeMap.getNamedItem("resultCode") != null) {
                    return new Result(Integer.valueOf(namedNodeMap.getNamedItem("resultCode").getTextContent()), namedNodeMap.getNamedItem("resultDescription").getTextContent());
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }

        // Reached when parsing found no usable response element or when one of the catches above
        // printed its exception.
        return new Result(-1, "Unknown error occured");
    }

    /**
     * Pings through the shared proxy.
     */
    public static Result pingServer() throws MalformedURLException, IOException {
        return NetworkHandler.pingServer(generalProxy);
    }

    /**
     * Sends a "retrieve" request with an empty clientPingRecord and reads the reply the same way
     * doServerLog does. Unlike the feedback and update calls, it sends no log record first.
     */
    public static Result pingServer(Proxy proxy) throws MalformedURLException, IOException {
        Document doc = new DocumentImpl();

        Element requestElement = doc.createElement("request");
        requestElement.setAttribute("action", "retrieve");
        requestElement.setAttribute("language_id", Starter.getApplication().getID("language_id"));
        {
            Element recordElement = doc.createElement("clientPingRecord");
            recordElement.setAttribute("type", "record");
            requestElement.appendChild(recordElement);
        }
        doc.appendChild(requestElement);

        // Uses the proxy argument, so a caller can test a proxy before handing it to setProxy.
        URLConnection urlConnection = openConnection(proxy);
        OutputStream outputStream = urlConnection.getOutputStream();
        InputStream inputStream = null;
        try {
            DOMImplementationLS implementationLS = (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation("XML 3.0").getFeature("LS", "3.0");

            LSSerializer lsSerializer = implementationLS.createLSSerializer();
            LSOutput lsOutput = implementationLS.createLSOutput();
            lsOutput.setByteStream(outputStream);
            lsSerializer.write(doc, lsOutput);

            outputStream.close();

            inputStream = urlConnection.getInputStream();
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setExpandEntityReferences(false);
            Document returnDoc = builderFactory.newDocumentBuilder().parse(inputStream);

            returnDoc.getDocumentElement().normalize();

            NodeList responseNodeList = returnDoc.getElementsByTagName("response");
            for (int s = 0; s < responseNodeList.getLength(); s++) {
                NamedNodeMap namedNodeMap = responseNodeList.item(s).getAttributes();

                if (namedNodeMap.getNamedItem("resultCode") != null) {
                    return new Result(Integer.valueOf(namedNodeMap.getNamedItem("resultCode").getTextContent()), namedNodeMap.getNamedItem("resultDescription").getTextContent());
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return new Result(-1, "Unknown error occured");
    }

    /**
     * Posts an article comment and returns the server's Result. The log record goes out first as
     * its own request, so an IOException from that request stops the method before the comment is
     * sent.
     */
    public static Result postFeedback(int articleId, String guestUsername, String guestEmail, String guestWebpage, String articleComment, boolean pushOnServer) throws MalformedURLException, IOException {
        NetworkHandler.doServerLog("Posting feedback...", pushOnServer);

        Document doc = new DocumentImpl();

        Element requestElement = doc.createElement("request");
        requestElement.setAttribute("action", "insert");
        requestElement.setAttribute("language_id", Starter.getApplication().getID("language_id"));
        {
            Element recordElement = doc.createElement("articleCommentRecord");
            recordElement.setAttribute("type", "record");
            {
                Element articleIdElement = doc.createElement("article_id");
                articleIdElement.setAttribute("type", "integer");
                {
                    // The int becomes its decimal text, which the "integer" type attribute tells
                    // the server to read as a number.
                    articleIdElement.appendChild(doc.createTextNode("" + articleId));
                }
                recordElement.appendChild(articleIdElement);
            }
            {
                Element guestUserNameElement = doc.createElement("guest_username");
                guestUserNameElement.setAttribute("type", "string");
                {
                    guestUserNameElement.appendChild(doc.createTextNode(guestUsername));
                }
                recordElement.appendChild(guestUserNameElement);
            }
            {
                Element guestUserMailElement = doc.createElement("guest_email");
                guestUserMailElement.setAttribute("type", "string");
                {
                    guestUserMailElement.appendChild(doc.createTextNode(guestEmail));
                }
                recordElement.appendChild(guestUserMailElement);
            }
            {
                Element guestUserWebpageElement = doc.createElement("guest_webpage");
                guestUserWebpageElement.setAttribute("type", "string");
                {
                    guestUserWebpageElement.appendChild(doc.createTextNode(guestWebpage));
                }
                recordElement.appendChild(guestUserWebpageElement);
            }
            {
                Element articleCommentElement = doc.createElement("article_comment");
                articleCommentElement.setAttribute("type", "string");
                {
                    articleCommentElement.appendChild(doc.createTextNode(articleComment));
                }
                recordElement.appendChild(articleCommentElement);
            }
            requestElement.appendChild(recordElement);
        }
        doc.appendChild(requestElement);

        // Always uses the shared proxy; there is no overload here that takes one.
        URLConnection urlConnection = openConnection();
        OutputStream outputStream = urlConnection.getOutputStream();
        InputStream inputStream = null;
        try {
            DOMImplementationLS implementationLS = (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation("XML 3.0").getFeature("LS", "3.0");

            LSSerializer lsSerializer = implementationLS.createLSSerializer();
            LSOutput lsOutput = implementationLS.createLSOutput();
            lsOutput.setByteStream(outputStream);
            lsSerializer.write(doc, lsOutput);

            outputStream.close();

            inputStream = urlConnection.getInputStream();
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setExpandEntityReferences(false);
            Document returnDoc = builderFactory.newDocumentBuilder().parse(inputStream);

            returnDoc.getDocumentElement().normalize();

            NodeList responseNodeList = returnDoc.getElementsByTagName("response");
            for (int s = 0; s < responseNodeList.getLength(); s++) {
                NamedNodeMap namedNodeMap = responseNodeList.item(s).getAttributes();

                if (namedNodeMap.getNamedItem("resultCode") != null) {
                    return new Result(Integer.valueOf(namedNodeMap.getNamedItem("resultCode").getTextContent()), namedNodeMap.getNamedItem("resultDescription").getTextContent());
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return new Result(-1, "Unknown error occured");
    }

    /**
     * Finds the newest download for this application and platform. It returns {version, file name,
     * history} for the highest version, or null when no entry matches or a caught error other than
     * SAXException occurs.
     */
    private static String[] getApplicationDownloadInformation(boolean pushOnServer) throws MalformedURLException, IOException {
        NetworkHandler.doServerLog("Looking for updates...", pushOnServer);

        Document doc = new DocumentImpl();

        Element requestElement = doc.createElement("request");
        requestElement.setAttribute("action", "retrieve");
        requestElement.setAttribute("language_id", Starter.getApplication().getID("language_id"));
        {
            // The downloadList request carries one "and" filterset with a single filter, so the
            // server is asked only for entries whose language_id equals the application's.
            Element listElement = doc.createElement("downloadList");
            listElement.setAttribute("type", "list");
            {
                Element filtersetElement = doc.createElement("filterset");
                filtersetElement.setAttribute("type", "filterset");
                filtersetElement.setAttribute("operator", "and");
                {
                    Element filterElement = doc.createElement("filter");
                    filterElement.setAttribute("type", "filter");
                    filterElement.setAttribute("field", "language_id");
                    filterElement.setAttribute("operator", "equals");
                    filterElement.setAttribute("value", Starter.getApplication().getID("language_id"));
                    filterElement.setAttribute("valuetype", "integer");
                    filtersetElement.appendChild(filterElement);
                }
                listElement.appendChild(filtersetElement);
            }
            requestElement.appendChild(listElement);
        }
        doc.appendChild(requestElement);

        URLConnection urlConnection = openConnection();
        OutputStream outputStream = urlConnection.getOutputStream();
        InputStream inputStream = null;
        try {
            DOMImplementationLS implementationLS = (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation("XML 3.0").getFeature("LS", "3.0");

            LSSerializer lsSerializer = implementationLS.createLSSerializer();
            LSOutput lsOutput = implementationLS.createLSOutput();
            lsOutput.setByteStream(outputStream);
            lsSerializer.write(doc, lsOutput);

            outputStream.close();

            inputStream = urlConnection.getInputStream();
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setExpandEntityReferences(false);
            Document returnDoc = builderFactory.newDocumentBuilder().parse(inputStream);

            returnDoc.getDocumentElement().normalize();

            // The three lists are read as parallel columns, so entry s of each must describe the
            // same download. The loop indexes versionNodeList and historyNodeList by the position
            // of the file name.
            NodeList versionNodeList = returnDoc.getElementsByTagName("version");
            NodeList filenameNodeList = returnDoc.getElementsByTagName("download_file_name");
            NodeList historyNodeList = returnDoc.getElementsByTagName("version_history");

            List<String> returnList = new ArrayList<String>();

            // An empty os is used on platforms other than OS_X and WINDOWS, which then requires
            // the file name to contain "-.".
            String os = "";

            if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
                os = "mac";
            } else if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.WINDOWS) {
                os = "win";
            }

            // Starting at 0.0 means a version must be strictly positive to be picked.
            double latestVersion = 0.0;

            boolean found = false;
            for (int s = 0; s < filenameNodeList.getLength(); s++) {
                // A file name matches when, compared in lower case, it starts with the application
                // name with all whitespace removed and contains "-" plus the os tag plus ".". For
                // example, with the name "My App" on Windows, "MyApp-2.1-win.zip" matches but
                // "MyApp-2.1-mac.dmg" does not.
                if ((filenameNodeList.item(s).getTextContent() != null) && filenameNodeList.item(s).getTextContent().toLowerCase().startsWith(Starter.getApplication().getApplicationName().replaceAll("\\s", "").toLowerCase()) && filenameNodeList.item(s).getTextContent().contains("-" + os + ".")) {
                    // The comparison is strict, so of two entries with the same version the first
                    // one found is kept. Non-numeric version text throws NumberFormatException to
                    // the caller.
                    if (Double.valueOf(versionNodeList.item(s).getTextContent()) > latestVersion) {
                        latestVersion = Double.valueOf(versionNodeList.item(s).getTextContent());

                        returnList.clear();
                        returnList.add(versionNodeList.item(s).getTextContent());
                        returnList.add(filenameNodeList.item(s).getTextContent());
                        returnList.add(historyNodeList.item(s).getTextContent());
                        found = true;
                    }
                }

            }

            // found is true only when some entry replaced the list.
            if (!found) {
                return null;
            }

            // The order version, file name, history is what the public getters index as 0, 1 and
            // 2.
            return returnList.toArray(new String[0]);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            // A reply that cannot be parsed fails the check, instead of reading as no update.
            throw new IOException(e);
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }

        // Reached only after a caught ParserConfiguration, ClassCast or registry exception,
        // because the try block itself always returns.
        return null;
    }

    private static URLConnection openConnection() throws MalformedURLException, IOException {
        return NetworkHandler.openConnection(generalProxy);
    }

    /**
     * Every request goes to the same fixed URL; the proxy argument only decides the route. The
     * URLConnection is returned unconnected.
     */
    private static URLConnection openConnection(Proxy proxy) throws MalformedURLException, IOException {
        URL url = new URL("http://server.example");

        URLConnection urlConnection = url.openConnection(proxy);

        // Both directions are enabled: output so getOutputStream may be called, and input so the
        // reply can be read. For an http URL, enabling output makes the request a POST.
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        return urlConnection;
    }

    /**
     * Pairs the server's numeric result code with its description text. The fields are set only in
     * the constructor and have no setters.
     */
    public static class Result {

        private int    resultCode;

        private String resultDescription;

        public Result(int resultCode, String resultDescription) {
            this.resultCode = resultCode;
            this.resultDescription = resultDescription;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getResultDescription() {
            return resultDescription;
        }
    }
}
