package com.syvivia.common.baseclasses;

/**
 * Marks a class stored through DataBaseGenericService.
 */
public interface IEntity {
}
