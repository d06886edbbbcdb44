/*
 * Prints as its name in angle brackets: Symbol("DONE") shows <DONE>.
 */
package app.common

/**
 * A unique marker value, compared by identity; its name is only for printing.
 */
class Symbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
