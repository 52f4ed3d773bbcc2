/*
 * Click handler that publishes a people filter for one city to GeoCatalogBus and then asks the
 * host to open the users screen on the people tab.
 */
package ru.pelvevex.app.ui.screens

internal class CityPeopleAction(
    private val countryCode: String?,
    private val country: String,
    private val cityId: String,
    private val city: String,
    private val onOpenUsers: (tab: String, authorHandle: String) -> Unit,
) : Function0<Unit> {
  override operator fun invoke() {
                      // Публикуем фильтр в шину.
                      GeoCatalogBus.set(
                          PeopleFilter(countryCode, country, cityId, city)
                      )
                      // Navigation runs only after the bus is set, so the filter is already
                      // published when the tab opens; the author handle is passed empty.
                      onOpenUsers("people", "")
                  }
}
