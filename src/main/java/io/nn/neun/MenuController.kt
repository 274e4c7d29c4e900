package io.nn.neun

/**
 * The login screen's menu state: LoginActivity keeps one slot for it and nothing opens a menu
 * there, so it carries no behaviour.
 */
class MenuController
