// Stand-in for the GarviMex cashless SDK: callbacks for a raw NFC tag and for a cashless wallet tag.
package io.garvimex.android.sdk.nfc;

import android.nfc.Tag;

import io.garvimex.android.sdk.tag.ICashlessTag;

public interface NfcCallback {
    interface TagCallback {
        boolean onTagFound(Tag tag);
    }

    interface CashlessTag {
        void onCashlessTag(ICashlessTag tag);
    }
}
