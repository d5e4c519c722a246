package fr.zalritia.core.process.effetArticle;


public class TicketSupplementaire {
}
