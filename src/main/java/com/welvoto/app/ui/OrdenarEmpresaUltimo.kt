package com.welvoto.app.ui

// Menu.Empresa fica no fim (false antes de true).
internal class OrdenarEmpresaUltimo : Comparator<Menu> {
    /**
     * All other menus compare equal, so a stable sort keeps their relative order.
     */
    override fun compare(a: Menu, b: Menu): Int = compareValues(a == Menu.Empresa, b == Menu.Empresa)
}
