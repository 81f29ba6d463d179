/*
 * Names the three kinds whose value picks MetaDataDto's discipline, building or floor endpoint.
 */
package com.fenrevan.api.datatransfer;

public enum MetaDataDtoKind {DISCIPLINE, BUILDING, FLOOR}
