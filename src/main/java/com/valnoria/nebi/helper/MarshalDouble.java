/*
 * register maps Double to this marshal under the schema namespace and the name double; the
 * envelope then calls writeInstance, which writes the value's toString, such as 2.5.
 */
package com.valnoria.nebi.helper;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import org.w3c.dom.Element;

/**
 * Writes Double values of a SOAP request as xsd:double
 */
public class MarshalDouble implements Marshal {

    @Override
    public void writeInstance(Element element, Object instance) {
        element.setTextContent(instance.toString());
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(SoapSerializationEnvelope.XSD, "double", Double.class, this);
    }
}
