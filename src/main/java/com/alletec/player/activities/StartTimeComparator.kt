/*
 * Orders EPG entries by start_time, earliest first; compareValues sorts a null start_time before
 * any non-null one.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription

class StartTimeComparator : Comparator<EPGModelDescription> {
    override fun compare(o1: EPGModelDescription, o2: EPGModelDescription) =
        compareValues(o1.start_time, o2.start_time)
}
