/* Stand-in for the MSA SDK's IdSupplier (not served on Maven Central); only the members this app calls. */
package com.bun.miitmdid.interfaces;

/** The identifiers the SDK found for this device, and what it may do about a limited OAID. */
public interface IdSupplier {

    /** The OAID; empty while limited, null when not asked for or not known. */
    String getOAID();

    boolean isSupported();

    /** Whether the OAID is withheld from this app. */
    boolean isLimited();

    /** Whether MdidSdkHelper.requestOAIDPermission may be asked to lift the limit. */
    boolean isSupportRequestOAIDPermission();
}
