// Stand-in for the myPOS Smart SDK currencies.
package com.mypos.smartsdk;

public enum Currency {
    EUR, HRK, CZK, DKK, HUF, ISK, NOK, SEK, CHF, USD, GBP, BGN, RON, PLN
}
