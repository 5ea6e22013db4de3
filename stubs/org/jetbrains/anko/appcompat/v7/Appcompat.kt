// Stand-in for the anko library, which no registry here serves: only the members this app calls,
// written from its calls.
package org.jetbrains.anko.appcompat.v7

import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AlertBuilderFactory

/**
 * Makes alerts as androidx AppCompat dialogs
 */
val Appcompat: AlertBuilderFactory = { context -> AlertBuilder(context) }
