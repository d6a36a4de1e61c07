/*
 * Ascending or descending direction applied to the SortBy key; UIFilteringMode starts with ASC.
 */
package com.quadalix.seltania.model.entity;

import java.io.Serializable;

public enum SortingOrder implements Serializable {
    ASC, DESC
}
