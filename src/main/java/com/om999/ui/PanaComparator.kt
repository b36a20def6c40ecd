/*
 * Orders PanaWithType items ascending by their pana field using compareValues.
 */
package com.om999.ui

class PanaComparator : Comparator<PanaWithType> {
    override fun compare(a: PanaWithType, b: PanaWithType) = compareValues(a.pana, b.pana)
}
