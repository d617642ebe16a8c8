package menu

typealias ActionMenu = android.view.Menu
