/*
 * Gives access to configuration files by name, as a URL or stream, plus a parsed document and a
 * license map.
 */
package bof.framework;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.w3c.dom.Document;

public interface IFrameworkConfiguration {
	public URL getConfigFileURL(String filename);
	public InputStream getConfigFile(String filename);
	public Document getDocument();
	Map<String, Integer> getLicenseMap();
}
