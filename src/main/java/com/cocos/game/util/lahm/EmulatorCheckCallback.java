/*
 * Receives a one-line summary of the Build fields and the ro.kernel.qemu property that the
 * emulator check reads.
 */
package com.cocos.game.util.lahm;

/**
 * 收到模拟器检测读到的系统属性
 */
public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
