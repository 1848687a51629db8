/*
 * Declares an empty package-private class with no fields or methods.
 */
package es.fennolix.pharmasearch;

class EmptyStub{}
