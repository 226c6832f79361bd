/*
 * Builds one shared Woodstox StAX input factory and one output factory when the class loads, and
 * hands the same instances to every caller. The input factory has DTD support disabled and
 * interning of names and namespace URIs turned off.
 */
package com.quanoren.commons.util;

import com.ctc.wstx.api.ReaderConfig;
import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

public class ParserHelper
{
  private static XMLInputFactory s_inputFactory = null;
  private static XMLOutputFactory s_outputFactory = null;

  static
  {
    s_inputFactory = new WstxInputFactory();
    s_inputFactory.setProperty(javax.xml.stream.XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    s_inputFactory.setProperty(org.codehaus.stax2.XMLInputFactory2.P_INTERN_NAMES, Boolean.FALSE);
    s_inputFactory.setProperty(org.codehaus.stax2.XMLInputFactory2.P_INTERN_NS_URIS, Boolean.FALSE);

    // Interning is switched off twice, through the standard properties above and directly on the
    // Woodstox config. The cast holds only because the factory was created as a WstxInputFactory
    // just above.
    ReaderConfig theConfig = ((WstxInputFactory) s_inputFactory).getConfig();
    theConfig.doInternNames(false);
    theConfig.doInternNsURIs(false);
    theConfig.setProperty(org.codehaus.stax2.XMLInputFactory2.P_INTERN_NAMES, Boolean.FALSE);
    theConfig.setProperty(org.codehaus.stax2.XMLInputFactory2.P_INTERN_NS_URIS, Boolean.FALSE);

    s_outputFactory = new WstxOutputFactory();
  }

  /**
   * Returns the shared instance, so changing a property on it affects every caller.
   */
  public static XMLInputFactory getInputFactory()
  {
    return s_inputFactory;
  }

  public static XMLOutputFactory getOutputFactory()
  {
    return s_outputFactory;
  }
}
