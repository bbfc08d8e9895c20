/*
 * Pairs a TCF consent string with the vendor list; CmpService serializes it to JSON.
 */
package at.puls24.app

import de.renmezo.cmp.library.model.CMPVendor

class CmpData(val tcString: String, val vendorList: List<CMPVendor>) {

    override fun toString(): String {
        return "CmpData [tcString: $tcString, vendorList: $vendorList]";
    }
}
