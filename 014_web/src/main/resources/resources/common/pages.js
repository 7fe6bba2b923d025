/*
 * Helpers shared by the broker's web pages: the broker root URL, REST calls and plain output.
 * POST, PUT and DELETE calls carry the X-XSRF-TOKEN header that the broker's XSRF filter asks of browsers.
 */
const broker = {
  // the pages live under <broker>/web/...
  root: location.pathname.replace(/\/web\/.*$/, ''),

  url(path) {
    return this.root + path;
  },

  async call(method, path, options = {}) {
    const headers = { Accept: options.accept || 'text/turtle' };
    if (method !== 'GET') headers['X-XSRF-TOKEN'] = String(Math.random()).substring(2);
    if (options.type) headers['Content-Type'] = options.type;
    const response = await fetch(this.url(path), { method: method, headers: headers, body: options.body });
    const alert = ['success', 'info', 'warning']
      .map(kind => response.headers.get('X-com-dorlenex-web-alert-' + kind))
      .find(Boolean);
    return { status: response.status, ok: response.ok, alert: alert, text: await response.text() };
  },

  // runs the call and writes its status, alert and body into the output element
  async show(method, path, output, options) {
    output.textContent = method + ' ' + path + ' ...';
    try {
      const result = await this.call(method, path, options);
      output.textContent = method + ' ' + path + ' -> ' + result.status + (result.alert ? ' (' + result.alert + ')' : '')
        + '\n\n' + result.text;
      return result;
    } catch (e) {
      output.textContent = method + ' ' + path + ' failed: ' + e;
      return null;
    }
  },

  // reads the OSLC JSON of a resource list: a plain array, a member list or a single resource
  resources(json) {
    if (Array.isArray(json)) return json;
    const list = json['rdfs:member'] || json['oslc:results'];
    if (Array.isArray(list)) return list;
    return Object.keys(json).some(key => key.endsWith(':identifier')) ? [json] : [];
  },

  // the value of a prefixed OSLC JSON property ("dcterms:title" for "title"); links give their URI
  property(resource, name) {
    const key = Object.keys(resource).find(k => k === name || k.endsWith(':' + name));
    const value = key === undefined ? undefined : resource[key];
    return (value && typeof value === 'object' && value['rdf:resource']) ? value['rdf:resource'] : value;
  }
};
