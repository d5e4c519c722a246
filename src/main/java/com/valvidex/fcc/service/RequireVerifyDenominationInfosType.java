/*
 * Holds RequireVerifyDenominationType entries parsed from SOAP. loadFromSoap reads each element
 * child of the given SoapObject, asks the envelope for a RequireVerifyDenominationType built from
 * it and appends the result; getPropertyCount and getProperty then expose those entries, which
 * getPropertyInfo names RequireVerifyDenomination.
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

public class RequireVerifyDenominationInfosType extends Vector<RequireVerifyDenominationType> implements KvmSerializable {

	private transient Object source;

	public RequireVerifyDenominationInfosType() {

	}

	public RequireVerifyDenominationInfosType(int initialCapacity) {
		super(initialCapacity);

	}

	public RequireVerifyDenominationInfosType(Collection<RequireVerifyDenominationType> s) {
		super(s);

	}

	/**
	 * Existing elements are kept, so loading twice from a reply with four element children leaves
	 * eight entries.
	 */
	public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope encSoap) {

		if (soapObject == null)
			return;

		source = soapObject;
		SoapObject soapProperty = (SoapObject) soapObject;
		int nSize = soapProperty.getPropertyCount();

		for (int i = 0; i < nSize; i++) {
			Object property = soapProperty.getProperty(i);
			if (property != null && property instanceof AttributeContainer) {
				RequireVerifyDenominationType iObj = null;

				iObj = (RequireVerifyDenominationType) encSoap.get(
						(AttributeContainer) soapProperty.getProperty(i), RequireVerifyDenominationType.class, false);

				this.add(iObj);
			}

		}
	}

	public Object getSourceObject() {
		return source;
	}

	/**
	 * Returns the stored entry, or SoapPrimitive.NullNilElement when that slot holds null; an
	 * out-of-range index throws.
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

	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo info) {
		info.name = "RequireVerifyDenomination";
		info.type = RequireVerifyDenominationType.class;
		info.namespace = "";
	}

	@Override
	public void setProperty(int arg0, Object arg1) {

	}
}
