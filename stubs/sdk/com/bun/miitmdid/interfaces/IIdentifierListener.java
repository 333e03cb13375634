/* Stand-in for the MSA SDK's IIdentifierListener (not served on Maven Central); only the members this app calls. */
package com.bun.miitmdid.interfaces;

/** Receives the identifiers from MdidSdkHelper.InitSdk. */
public interface IIdentifierListener {

    void onSupport(IdSupplier idSupplier);
}
