/*
 * Declares two int setters named for a slot's x and y.
 */
package it.callefen.modular_backpacks.utils;

public interface ISlotAccessor {
    void modular_backpacks$setX(int x);

    void modular_backpacks$setY(int y);
}
