/*
 * Collects RequireVerifyCollectionContainerType entries from a SOAP reply and presents them to
 * ksoap2 as a KvmSerializable list. Data comes in through loadFromSoap or the Vector constructors
 * and methods, and serialization then reads the size, the elements and the fixed property
 * description back out.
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

public class RequireVerifyCollectionContainerInfosType extends Vector<RequireVerifyCollectionContainerType> implements
		KvmSerializable {

	/**
	 * Set by loadFromSoap and read by getSourceObject; it keeps its previous value when that call
	 * gets null.
	 */
	private transient Object source;

	public RequireVerifyCollectionContainerInfosType() {

	}

	public RequireVerifyCollectionContainerInfosType(int initialCapacity) {
		super(initialCapacity);

	}

	public RequireVerifyCollectionContainerInfosType(Collection<RequireVerifyCollectionContainerType> s) {
		super(s);

	}

	public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope encSoap) {

		if (soapObject == null)
			return;

		source = soapObject;
		SoapObject soapProperty = (SoapObject) soapObject;
		int nSize = soapProperty.getPropertyCount();

		// Entries keep the order of the SOAP children; children that are null or not
		// AttributeContainer are skipped, so size can end lower than nSize.
		for (int i = 0; i < nSize; i++) {
			Object property = soapProperty.getProperty(i);
			if (property != null && property instanceof AttributeContainer) {
				RequireVerifyCollectionContainerType iObj = null;

				iObj = (RequireVerifyCollectionContainerType) encSoap.get(
						(AttributeContainer) soapProperty.getProperty(i), RequireVerifyCollectionContainerType.class,
						false);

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

	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo info) {
		info.name = "RequireVerifyCollectionContainer";
		info.type = RequireVerifyCollectionContainerType.class;
		info.namespace = "";
	}

	/**
	 * Writes through the KvmSerializable interface change nothing; the list changes only through
	 * loadFromSoap or the Vector methods.
	 */
	@Override
	public void setProperty(int arg0, Object arg1) {

	}
}
