/*
 * Interface whose one method, stop, takes nothing and returns nothing.
 */
package com.belsanor.backup.service;

interface Stoppable {

    void stop();
}
