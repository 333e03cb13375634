/* Stand-in for the MSA SDK's IdSupplierImpl (not served on Maven Central); only the members this app calls. */
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

/** A plain IdSupplier. The no-argument form is the empty supplier: no OAID, nothing supported. */
public class IdSupplierImpl implements IdSupplier {

    private final String mOaid;
    private final boolean mSupported;
    private final boolean mLimited;
    private final boolean mSupportRequestOAIDPermission;

    public IdSupplierImpl() {
        this(null, false, false, false);
    }

    public IdSupplierImpl(String oaid, boolean supported, boolean limited, boolean supportRequestOAIDPermission) {
        mOaid = oaid;
        mSupported = supported;
        mLimited = limited;
        mSupportRequestOAIDPermission = supportRequestOAIDPermission;
    }

    @Override
    public String getOAID() {
        return mOaid;
    }

    @Override
    public boolean isSupported() {
        return mSupported;
    }

    @Override
    public boolean isLimited() {
        return mLimited;
    }

    @Override
    public boolean isSupportRequestOAIDPermission() {
        return mSupportRequestOAIDPermission;
    }
}
