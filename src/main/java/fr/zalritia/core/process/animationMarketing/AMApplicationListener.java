package fr.zalritia.core.process.animationMarketing;


public abstract class AMApplicationListener {
}
