/*
 * An empty interface: it declares no methods or constants.
 */
package fi.talnemex.mediateam.rotuaari.client.service.news;

public interface NewsService {
}
