package fr.zalritia.core.model.clients;


public class LMBClient extends Client {
}
