package fr.zalritia.core.model.clients;


public class ClientUtils {
}
