/*
 * Holds a list of ExchangeRateType items read from a SOAP reply and hands them back to ksoap2 as
 * indexed properties. loadFromSoap fills the list from a SoapObject's children, and
 * getPropertyCount, getProperty and getPropertyInfo then describe each element under the single
 * name ExchangeRate.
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

public class ExchangeRateSettingType extends Vector<ExchangeRateType>  implements  KvmSerializable {

	/**
	 * Last SoapObject given to loadFromSoap, returned by getSourceObject; transient, so Java
	 * serialization of the Vector skips it.
	 */
	private transient Object source;

		public ExchangeRateSettingType(){

		}


		public ExchangeRateSettingType(int initialCapacity)
		{
		super(initialCapacity);

		}

		
		public ExchangeRateSettingType(Collection<ExchangeRateType> s)
		{
		    super(s);
		    
		}

	
		/**
		 * Appends without clearing, so a second call keeps the earlier elements; a null argument
		 * returns before source is touched.
		 */
		public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope encSoap) {

			if (soapObject == null)
				return;

			source = soapObject;
			SoapObject soapProperty = (SoapObject) soapObject;
			int nSize = soapProperty.getPropertyCount();

			for (int i = 0; i < nSize; i++) {
				Object property = soapProperty.getProperty(i);
				// Only element children are converted: with three children of which one is null,
				// two items are added.
				if (property != null && property instanceof AttributeContainer) {
					ExchangeRateType iObj = null;

					iObj =	(ExchangeRateType) encSoap.get((AttributeContainer)soapProperty.getProperty(i), ExchangeRateType.class,false);
						
					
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
			info.name = "ExchangeRate";
			info.type = ExchangeRateType.class;
			info.namespace = "";
		}

		@Override
		public void setProperty(int arg0, Object arg1) {

		
		}

	
}
