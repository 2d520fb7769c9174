package com.fenrorex.upgrade

/**
 * The name the settings' UpgradeChecker and UpgradeManager use for the upgrade listener; its
 * members are UpgradeListener's.
 */
interface UpgradeCallback : UpgradeListener
