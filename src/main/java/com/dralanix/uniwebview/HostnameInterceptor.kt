/*
 * Declares an empty class: no constructor parameters, members or behaviour.
 */
package com.dralanix.uniwebview

class HostnameInterceptor
