// Stand-in for the GarviMex cashless SDK: operations on a wallet tag.
package io.garvimex.android.sdk.tag;

import io.garvimex.android.sdk.CashlessInfo;

public interface ICashlessTag {
    boolean debit(long amount);

    boolean credit(long amount);

    boolean commit(String message);

    CashlessInfo getInfo();
}
