/*
 * Two callbacks: a close that carries its type, and a click that carries the type and action code.
 */
package com.sdklib.core.common.base.promo.module.listener;

/**
 * Implemented by the game to hear what the player did on a promo screen.
 */
public interface ActionListener {
    void onClose(String type);

    void onClick(String type, String actionCode);
}
