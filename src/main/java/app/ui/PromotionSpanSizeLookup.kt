/*
 * Gives every position 12 spans, a full row in PromotionFragment's grid.
 */
package app.ui

import androidx.recyclerview.widget.GridLayoutManager

class PromotionSpanSizeLookup() : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return 12
    }
}
