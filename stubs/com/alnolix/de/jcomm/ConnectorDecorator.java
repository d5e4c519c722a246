// Stand-in for the Alnolix connector decorator: wraps each connection of the decorated connector.
package com.alnolix.de.jcomm;

public abstract class ConnectorDecorator extends Connector {
    private final Connector connector;
    protected String name_;

    protected ConnectorDecorator(Connector connector) throws CommException {
        super(connector == null ? 0 : connector.totalOpenTimeout_);
        this.connector = connector;
    }

    public Connector getConnector() {
        return connector;
    }

    protected abstract Connection createDecoratedConnection(Connection decorated) throws CommException;

    @Override
    protected Connection doConnect() throws CommException {
        return createDecoratedConnection(connector.connect(totalOpenTimeout_));
    }

    @Override
    protected void doDisconnect(Connection c) throws CommException {
        connector.doDisconnect(c instanceof ConnectionDecorator ? ((ConnectionDecorator) c).getConnection() : c);
    }

    @Override
    public String getName() {
        return name_;
    }

    @Override
    public void destroy() throws CommException {
        connector.destroy();
    }
}
