/*
 * Keeps a list of RequireVerifyMixStackerType entries taken from a SOAP reply and serves them back
 * to ksoap2 as indexed properties. loadFromSoap fills the list and records its source, and the
 * KvmSerializable getters then read the size and elements straight from the Vector.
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

/**
 * Extending Vector makes the list itself the property store, so size() is the property count and
 * index i is property i.
 */
public class RequireVerifyMixStackerInfosType extends Vector<RequireVerifyMixStackerType> implements KvmSerializable {

	private transient Object source;

	public RequireVerifyMixStackerInfosType() {

	}

	public RequireVerifyMixStackerInfosType(int initialCapacity) {
		super(initialCapacity);

	}

	public RequireVerifyMixStackerInfosType(Collection<RequireVerifyMixStackerType> s) {
		super(s);

	}

	public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope encSoap) {

		if (soapObject == null)
			return;

		source = soapObject;
		// The argument must be a SoapObject, or this cast throws ClassCastException.
		SoapObject soapProperty = (SoapObject) soapObject;
		int nSize = soapProperty.getPropertyCount();

		for (int i = 0; i < nSize; i++) {
			Object property = soapProperty.getProperty(i);
			if (property != null && property instanceof AttributeContainer) {
				RequireVerifyMixStackerType iObj = null;

				iObj = (RequireVerifyMixStackerType) encSoap.get(
						(AttributeContainer) soapProperty.getProperty(i), RequireVerifyMixStackerType.class, false);

				this.add(iObj);
			}

		}
	}

	public Object getSourceObject() {
		return source;
	}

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
	 * The same name, RequireVerifyMixStacker, and the same element class are reported for every
	 * index.
	 */
	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo info) {
		info.name = "RequireVerifyMixStacker";
		info.type = RequireVerifyMixStackerType.class;
		info.namespace = "";
	}

	@Override
	public void setProperty(int arg0, Object arg1) {

	}
}
