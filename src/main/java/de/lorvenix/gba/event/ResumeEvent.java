/*
 * Field-less event; receivers act on its type only.
 */
package de.lorvenix.gba.event;

public class ResumeEvent {

}
