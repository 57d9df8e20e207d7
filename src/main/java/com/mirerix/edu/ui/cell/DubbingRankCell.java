/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.mirerix.edu.ui.cell;

public class DubbingRankCell {
}
