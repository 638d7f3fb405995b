package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for Android's SAX parser, which fills localName. Under Robolectric SAXParserFactory gives the
 * JDK's parser, which is not namespace-aware and leaves localName empty; this factory hands on to the
 * JDK's own with namespace awareness on. Named by -Djavax.xml.parsers.SAXParserFactory (pom.xml).
 */
public class NamespaceSaxFactory extends SAXParserFactory {
	private final SAXParserFactory real = SAXParserFactory.newDefaultInstance();

	public NamespaceSaxFactory() {
		real.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return real.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		real.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return real.getFeature(name);
	}
}
