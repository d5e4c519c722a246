/*
 * Wraps a list of RequireEventType items for ksoap2. loadFromSoap turns each element child of a
 * SoapObject into a RequireEventType through the envelope and appends it, and the KvmSerializable
 * methods report the list's size, its elements and a fixed RequireEvent property description.
 */
package com.valvidex.fcc.service;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RequireEventListType extends Vector<RequireEventType> implements KvmSerializable {
	private transient Object source;

	public RequireEventListType() {
	}

	public RequireEventListType(int initialCapacity) {
		super(initialCapacity);
	}

	public RequireEventListType(Collection<RequireEventType> s) {
		super(s);
	}

	public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope encSoap) {
		if (soapObject == null)
			return;

		source = soapObject;
		SoapObject soapProperty = (SoapObject) soapObject;
		int nSize = soapProperty.getPropertyCount();

		for (int i = 0; i < nSize; i++) {
			Object property = soapProperty.getProperty(i);
			if (property != null && property instanceof AttributeContainer) {
				RequireEventType iObj = null;

				iObj = (RequireEventType) encSoap.get((AttributeContainer) soapProperty.getProperty(i),
						RequireEventType.class, false);

				this.add(iObj);
			}

		}
	}

	public Object getSourceObject() {
		return source;
	}

	/**
	 * An index outside 0 to size()-1 throws from Vector.get, while a slot holding null is reported
	 * as SoapPrimitive.NullNilElement.
	 */
	public Object getProperty(int arg0) {

		if (this.get(arg0) != null)
			return this.get(arg0);
		else
			return SoapPrimitive.NullNilElement;

	}

	public int getPropertyCount() {

		return this.size();
	}

	/**
	 * Index and hashtable are ignored: every element is described with the same name and class.
	 */
	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo info) {
		info.name = "RequireEvent";
		info.type = RequireEventType.class;
		info.namespace = "";
	}

	@Override
	public void setProperty(int arg0, Object arg1) {

	}
}
