/*
 * Stand-in for kSOAP2's Marshal: writes a value of a registered type into its element.
 */
package org.ksoap2.serialization;

import org.w3c.dom.Element;

public interface Marshal {

    void writeInstance(Element element, Object instance);
}
