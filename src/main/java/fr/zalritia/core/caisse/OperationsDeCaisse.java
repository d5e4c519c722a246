package fr.zalritia.core.caisse;


public class OperationsDeCaisse {
}
